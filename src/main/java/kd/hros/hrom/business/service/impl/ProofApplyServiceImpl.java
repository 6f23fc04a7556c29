/*
 * Implements proof-application data access as a thin layer. Each method builds an
 * HRBaseServiceHelper or a platform service helper for one entity and runs one query or save.
 * insert, insertBatch and batchUpdateBillField copy field-name/value maps onto DynamicObjects and
 * then save them. batchUpdateBillField loads only the fields being changed. No state is held
 * between calls.
 */
package kd.hros.hrom.business.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hrom.business.service.IProofApplyService;

/**
 * 申请证明服务接口实现类
 *
 **/
public class ProofApplyServiceImpl implements IProofApplyService {
			private static final String ID = "id";
			private static final String NUMBER = "number";
			private static final String BOS_USER = "bos_user";
			private static final String BOS_BILLTYPE = "bos_billtype";


		@Override
		public DynamicObject queryOne(String entityName, String field, QFilter[] qFilter) {
			// Returns one row holding only the fields named in field.
			return new HRBaseServiceHelper(entityName).queryOriginalOne(field, qFilter);
		}


		@Override
		public DynamicObject[] query(String entityName, String field, QFilter[] qFilter) {
			return new HRBaseServiceHelper(entityName).query(field, qFilter);
		}


		@Override
		public Boolean queryRecordInfo(String entityName, String pkValue) {
			// 查询指定实体中是否存在关联该申请证明服务单的记录
			DynamicObject recordInfo = QueryServiceHelper.queryOne(entityName, ID,
					new QFilter[]{new QFilter("proofapplyid", "=", Long.valueOf(pkValue))});
			// pkValue must be a numeric string, because Long.valueOf above throws otherwise. Any
			// matching row counts as linked.
			return recordInfo != null;
		}


		/**
		 * Matches on the user number and returns a row holding only id.
		 */
		@Override
		public DynamicObject getUserByEmpNumber(String empNumber) {
			// 根据用户编号查询用户ID
			return new HRBaseServiceHelper(BOS_USER).queryOriginalOne(ID, new QFilter[]{new QFilter(NUMBER, "=", empNumber)});
		}


		@Override
		public DynamicObject getBillTypeById(long id) {
			// 根据ID加载单据类型数据
			return new HRBaseServiceHelper(BOS_BILLTYPE).loadDynamicObject(new QFilter[]{new QFilter(ID, "=", id)});
		}


		@Override
		public void insert(String entityName, Map<String, Object> data) {
			// 单据新增
			HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
			// Each map key is set as a field name, so it must exist on entityName; the object is
			// saved right after filling.
			DynamicObject bill = helper.generateEmptyDynamicObject();
			// 遍历数据并赋值
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				bill.set(entry.getKey(), entry.getValue());
			}
			// 保存服务单数据
			helper.save(new DynamicObject[]{bill});
		}


		@Override
		public void insertBatch(String entityName, List<Map<String, Object>> data) {
			// 批量单据新增
			HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
			// All bills are built first and then saved together in one call.
			DynamicObject[] bills = new DynamicObject[data.size()];
			for (int i = 0; i < data.size(); i++) {
				bills[i] = helper.generateEmptyDynamicObject();
				for (Map.Entry<String, Object> entry : data.get(i).entrySet()) {
					bills[i].set(entry.getKey(), entry.getValue());
				}
			}
			helper.save(bills);
		}


		@Override
		public void batchUpdateBillField(Map<Long, Map<String, Object>> updateBill, String billName) {
			// 批量更新单据字段
			List<DynamicObject> bills = new ArrayList<>(updateBill.size());
			for (Map.Entry<Long, Map<String, Object>> entry : updateBill.entrySet()) {
				// The load selects only the keys being updated, joined by commas; for example,
				// keys status and remark give "status,remark".
				Long billId = entry.getKey();
				Map<String, Object> fieldValues = entry.getValue();

				// 构建查询字段
				String field = String.join(",", fieldValues.keySet());

				// 加载单据
				DynamicObject bill = BusinessDataServiceHelper.loadSingle(billName, field,
						new QFilter[]{new QFilter(ID, "=", billId)});

				// Bills that are not found are skipped silently, and the rest are still saved.
				if (bill == null) {
					continue;
				}

				// 遍历并赋值
				for (Map.Entry<String, Object> fieldEntry : fieldValues.entrySet()) {
					bill.set(fieldEntry.getKey(), fieldEntry.getValue());
				}
				bills.add(bill);
			}
			// All collected bills are saved in one call, including when none were found.
			SaveServiceHelper.save(bills.toArray(new DynamicObject[0]));
		}


		@Override
		public void saveBill(String entityName, DynamicObject bill) {
			// 保存单据
			new HRBaseServiceHelper(entityName).save(new DynamicObject[]{bill});
		}


		@Override
		public DynamicObject getEmployeeById(Object employeeId) {
			// 根据员工ID查询员工信息
			return new HRBaseServiceHelper("hrpi_employee").loadDynamicObject(
					new QFilter[]{new QFilter(ID, "=", employeeId)});
		}


		@Override
		public DynamicObject getBillTypeByNumber(String number) {
			// 根据单据类型编码查询单据类型
			return new HRBaseServiceHelper(BOS_BILLTYPE).loadDynamicObject(
					new QFilter[]{new QFilter(NUMBER, "=", number)});
		}


		/**
		 * Returns only enabled proof types (enable "1") bound to the given bill type.
		 */
		@Override
		public DynamicObject[] getProofTypesByBillTypeId(Long billTypeId) {
			// 根据单据类型ID查询证明类型列表
			return new HRBaseServiceHelper("hrom_prooftype").loadDynamicObjectArray(
					new QFilter[]{new QFilter("billtype.id", "=", billTypeId),
							new QFilter("enable", "=", "1")});
		}

}
