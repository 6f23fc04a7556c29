/*
 * Reads one configuration value from hrobs_wbbaseconfig by its number, issuing a fresh query on
 * every call with no caching.
 */
package kd.hros.hrom.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * hrobs_wbbaseconfig 实体的服务助手类
 * 提供对实体数据的常用操作方法
 *
 */
public class WbBaseConfigServiceHelper {
    
    private static final String ENTITY_NAME = "hrobs_wbbaseconfig";
    
    private WbBaseConfigServiceHelper() {
        // 工具类，禁止实例化
    }

    /**
     * 根据编码查询配置数据，获取configval值
     * @param configNumber 配置编码
     * @return configval值，若未找到则返回null
     */
    public static String getConfigVal(String configNumber) {
        // Only records with status "C" and enable "1" match, so a disabled or differently-statused
        // config returns null just as a missing one does; only id and configval are loaded.
        DynamicObject configDy = QueryServiceHelper.queryOne(
                ENTITY_NAME,
                "id,configval",
                new QFilter[]{
                        new QFilter("number", "=", configNumber),
                        new QFilter("status", "=", "C"),
                        new QFilter("enable", "=", "1")
                }
        );
        if (configDy == null) {
            return null;
        }
        return configDy.getString("configval");
    }

}
