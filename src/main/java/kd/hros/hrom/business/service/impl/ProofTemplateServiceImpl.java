/*
 * Decides which enabled proof template plans and receive-location records apply to an
 * administrative organization by matching each record's entry rows against that organization. An
 * entry matches its exact org; when whetherjunior is set, it also matches anything below that org.
 * buildParentMap runs first. It loads one child-to-parent map covering the subtrees of every
 * junior entry org. As a side effect, it fills a set with the ids of records whose junior entry is
 * the structure root, and those records match unconditionally. The match methods then test each
 * record against that shared map without further queries.
 */
package kd.hros.hrom.business.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hrom.business.service.IProofTemplateService;
import kd.sdk.hr.haos.business.helper.HAOSServiceHelper;

public class ProofTemplateServiceImpl implements IProofTemplateService {

    private static final String ID = "id";

    /**
     * Loads the single hrom_prooftemplateplan record whose id equals ptId. The field argument is
     * not read, so the whole object is loaded regardless of what it names.
     */
    @Override
    public DynamicObject getProofTemplatePlan(long ptId,String field) {
        HRBaseServiceHelper proofTemplateServiceHelper = new HRBaseServiceHelper("hrom_prooftemplateplan");
        return proofTemplateServiceHelper.loadDynamicObject(new QFilter[]{
                new QFilter(ID, QCP.equals, ptId)
        });
    }

    /**
     * Returns only enabled plans of the given proof type. It selects just the id, the issuing form
     * and the entry org/junior columns that the matching in matchProofTemplate reads.
     */
    @Override
    public DynamicObject[] queryTemplatesByProofType(Long proofTypeId) {
        String selectFields = "id,issuingform,entryentity.hradminorg,entryentity.whetherjunior";
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrom_prooftemplateplan");
        return helper.query(selectFields, new QFilter[]{
                new QFilter("prooftype.id", QCP.equals, proofTypeId),
                new QFilter("enable", QCP.equals, "1")
        });
    }

    /**
     * Resolves the employee's admin org by loading the referenced hrpi_assignment record and
     * reading its adminorg id. Every failure along the chain yields 0: a null employee, no
     * assignment id, a missing assignment or a missing adminorg. Callers therefore treat 0 as "no
     * organization".
     */
    @Override
    public long getAdminOrgId(DynamicObject employee) {
        if (employee == null) {
            return 0L;
        }

        long assignmentId = employee.getLong("assignment.id");
        if (assignmentId == 0L) {
            return 0L;
        }

        HRBaseServiceHelper assignmentHelper = new HRBaseServiceHelper("hrpi_assignment");
        DynamicObject assignment = assignmentHelper.loadDynamicObject(new QFilter[]{
                new QFilter(ID, QCP.equals, assignmentId)
        });
        if (assignment == null) {
            return 0L;
        }

        DynamicObject adminOrgObj = assignment.getDynamicObject("adminorg");
        if (adminOrgObj == null) {
            return 0L;
        }

        return adminOrgObj.getLong(ID);
    }

    /**
     * Fills globalMatchIds as a side effect, so callers must pass a mutable set. The returned map
     * holds child id to parent id. Only entries flagged whetherjunior with a nonzero org are
     * considered, because exact-org entries need no tree.
     */
    @Override
    public Map<Long, Long> buildParentMap(DynamicObject[] dynamicObjects, Set<Long> globalMatchIds) {
        // Looks up the root of structure 1010. If nothing comes back, rootOrgId stays 0 and the
        // root shortcut below never fires.
        Map<String, Object> rootOrgResult = HAOSServiceHelper.queryRootByStructId(1010L, null);
        long rootOrgId = rootOrgResult != null ? toLong(rootOrgResult.get(ID)) : 0L;

        Set<Long> needSubQueryIds = new HashSet<>();
        for (DynamicObject obj : dynamicObjects) {
            DynamicObjectCollection entryList = obj.getDynamicObjectCollection("entryentity");
            if (entryList == null) {
                continue;
            }
            for (DynamicObject entry : entryList) {
                if (!entry.getBoolean("whetherjunior")) {
                    continue;
                }
                DynamicObject orgObj = entry.getDynamicObject("hradminorg");
                if (orgObj == null) {
                    continue;
                }
                long orgId = orgObj.getLong(ID);
                if (orgId == 0L) {
                    continue;
                }
                // A junior entry at the root covers every organization. The whole record is
                // therefore recorded as matched, and its org is not queried for subordinates.
                if (rootOrgId != 0L && orgId == rootOrgId) {
                    globalMatchIds.add(obj.getLong(ID));
                    continue;
                }
                // Collected in a set so each org is sent to the sub-org query once, even when many
                // records name it.
                needSubQueryIds.add(orgId);
            }
        }

        Map<Long, Long> parentMap = new HashMap<>();
        if (needSubQueryIds.isEmpty()) {
            return parentMap;
        }

        // One batch query covers all collected orgs. Rows lacking a child or parent id are
        // dropped, and if two rows give the same child, the later one wins.
        List<Map<String, Object>> subOrgs = HAOSServiceHelper.querySubOrgToList(
                new ArrayList<>(needSubQueryIds), null, null);
        if (subOrgs != null) {
            for (Map<String, Object> subOrg : subOrgs) {
                long childId = toLong(subOrg.get("orgId"));
                long parentId = toLong(subOrg.get("parentOrgId"));
                if (childId != 0L && parentId != 0L) {
                    parentMap.put(childId, parentId);
                }
            }
        }

        return parentMap;
    }

    /**
     * Returns true on the first entry that covers adminOrgId. Entries with a null or zero org are
     * skipped. A junior entry matches through the parent chain, while a plain entry matches only
     * on equality. An empty collection gives false.
     */
    @Override
    public boolean isTemplateOrgMatched(DynamicObjectCollection entryList, long adminOrgId, Map<Long, Long> parentMap) {
        for (DynamicObject entry : entryList) {
            DynamicObject entryOrgObj = entry.getDynamicObject("hradminorg");
            if (entryOrgObj == null) {
                continue;
            }

            long entryOrgId = entryOrgObj.getLong(ID);
            if (entryOrgId == 0L) {
                continue;
            }

            boolean whetherJunior = entry.getBoolean("whetherjunior");
            if (whetherJunior) {
                if (isDescendantOrSelf(adminOrgId, entryOrgId, parentMap)) {
                    return true;
                }
            } else {
                if (entryOrgId == adminOrgId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks up from targetId through parentMap until it reaches rootId or runs out of parents.
     * Example: with {5→3, 3→1}, target 5 and root 1, the walk visits 5, 3, then 1 and returns
     * true. Target 7 has no parent entry and returns false after one step, unless 7 is the root
     * itself.
     */
    @Override
    public boolean isDescendantOrSelf(long targetId, long rootId, Map<Long, Long> parentMap) {
        long current = targetId;
        // Caps the walk at size+2 steps, more than any acyclic chain in the map needs, so a cycle
        // in the map cannot loop forever. Reaching the cap returns false.
        int maxDepth = parentMap.size() + 1;
        for (int i = 0; i <= maxDepth; i++) {
            if (current == rootId) {
                return true;
            }
            Long parent = parentMap.get(current);
            if (parent == null) {
                break;
            }
            current = parent;
        }
        return false;
    }

    /**
     * Converts loosely typed map values. A Long is unboxed, and other Numbers go through
     * longValue, so 3.9 becomes 3. Anything else is parsed from its toString, and null or
     * unparsable text such as "abc" becomes 0.
     */
    @Override
    public long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value != null) {
            try {
                return Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Keeps the template order from the query. Root-matched templates are added without checking
     * their entries; any other template with no entry rows never matches.
     */
    @Override
    public List<DynamicObject> matchProofTemplate(Long proofTypeId, long adminOrgId) {
        // 查询该证明类型下的模板，再走组织匹配
        DynamicObject[] templates = queryTemplatesByProofType(proofTypeId);
        if (templates == null || templates.length == 0) {
            return new ArrayList<>();
        }
        Set<Long> globalMatchTemplateIds = new HashSet<>();
        Map<Long, Long> parentMap = buildParentMap(templates, globalMatchTemplateIds);
        List<DynamicObject> matchedTemplates = new ArrayList<>();
        for (DynamicObject template : templates) {
            long templateId = template.getLong(ID);
            if (globalMatchTemplateIds.contains(templateId)) {
                matchedTemplates.add(template);
                continue;
            }
            DynamicObjectCollection entryList = template.getDynamicObjectCollection("entryentity");
            if (entryList == null || entryList.isEmpty()) {
                continue;
            }
            if (isTemplateOrgMatched(entryList, adminOrgId, parentMap)) {
                matchedTemplates.add(template);
            }
        }
        return matchedTemplates;
    }

    /**
     * <p>
     * 查询与该行政组织匹配的证明类型ID集合。
     * - 单次加载所有启用的证明中心模板
     * - 单次组织树加载，纯内存父级映射
     * - 遍历模板列表进行组织匹配，复用 isTemplateOrgMatched + isDescendantOrSelf
     * </p>
     */
    @Override
    public Set<Long> getMatchedProofTypeIds(long adminOrgId) {
        // Queries all enabled plans regardless of proof type, so one tree load serves every type.
        // Several matching templates of the same type collapse to one id, and a matched template
        // whose proof type id is 0 contributes nothing.
        String selectFields = "id,prooftype.id,entryentity.hradminorg,entryentity.whetherjunior";
        DynamicObject[] allTemplates = new HRBaseServiceHelper("hrom_prooftemplateplan").query(
                selectFields,
                new QFilter[]{new QFilter("enable", QCP.equals, "1")});

        // Collections.emptySet is immutable, unlike the HashSet returned otherwise, so callers
        // should not add to the result.
        if (allTemplates == null || allTemplates.length == 0) {
            return Collections.emptySet();
        }

        Set<Long> globalMatchIds = new HashSet<>();
        Map<Long, Long> parentMap = buildParentMap(allTemplates, globalMatchIds);

        Set<Long> matchedProofTypeIds = new HashSet<>();
        for (DynamicObject template : allTemplates) {
            long templateId = template.getLong(ID);
            boolean matched = globalMatchIds.contains(templateId);
            if (!matched) {
                DynamicObjectCollection entryList =
                        template.getDynamicObjectCollection("entryentity");
                if (entryList != null && !entryList.isEmpty()) {
                    matched = isTemplateOrgMatched(entryList, adminOrgId, parentMap);
                }
            }
            if (matched) {
                long proofTypeId = template.getLong("prooftype.id");
                if (proofTypeId != 0L) {
                    matchedProofTypeIds.add(proofTypeId);
                }
            }
        }
        return matchedProofTypeIds;
    }

    // ---- 人员领取办法组织匹配 ----

    /**
     * 根据行政组织ID匹配人员领取办法
     * 先查询所有启用的领取办法，再对每一个领取办法分录中的hradminorg字段判断是否包含该组织
     *
     * @param adminOrgId 行政组织ID
     * @return 匹配的领取办法动态对象
     */
    @Override
    public List<DynamicObject> matchReceiveLoc(long adminOrgId) {
        // The batch always puts an entry for every requested id, so the default list is only a
        // fallback.
        Map<Long, List<DynamicObject>> batchResult =
                batchMatchReceiveLoc(Collections.singleton(adminOrgId));
        return batchResult.getOrDefault(adminOrgId, new ArrayList<>());
    }

    /**
     * 批量匹配多个组织的领取办法，组织树只加载一次
     *
     * @param adminOrgIds 行政组织ID集合
     * @return key=组织ID，value=该组织匹配的领取办法列表
     */
    @Override
    public Map<Long, List<DynamicObject>> batchMatchReceiveLoc(Collection<Long> adminOrgIds) {
        // Null or empty input returns an immutable empty map. Otherwise every requested org gets
        // its own mutable list, even when nothing matches.
        if (adminOrgIds == null || adminOrgIds.isEmpty()) {
            return Collections.emptyMap();
        }

        String selectFields = "id,entryentity.hradminorg,entryentity.whetherjunior";
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrom_receiveloc");

        DynamicObject[] receiveLocs = helper.query(selectFields, new QFilter[]{
                new QFilter("entryentity", QCP.not_equals, null),
                new QFilter("enable", QCP.equals, "1")
        });

        Map<Long, List<DynamicObject>> result = new HashMap<>(adminOrgIds.size());
        if (receiveLocs == null || receiveLocs.length == 0) {
            for (Long adminOrgId : adminOrgIds) {
                result.put(adminOrgId, new ArrayList<>());
            }
            return result;
        }

        Set<Long> globalMatchIds = new HashSet<>();
        // The parent map is built once from all receive locations and reused for every org in the
        // loop, so each extra org costs only the in-memory match.
        Map<Long, Long> parentMap = buildParentMap(receiveLocs, globalMatchIds);

        // Duplicate ids in the input collection are evaluated again and overwrite the same key
        // with an equal list. The same DynamicObject instances are shared across the lists of
        // different orgs.
        for (Long adminOrgId : adminOrgIds) {
            List<DynamicObject> matched = new ArrayList<>();
            for (DynamicObject loc : receiveLocs) {
                long locId = loc.getLong(ID);
                if (globalMatchIds.contains(locId)) {
                    matched.add(loc);
                    continue;
                }
                DynamicObjectCollection entryList = loc.getDynamicObjectCollection("entryentity");
                if (entryList == null || entryList.isEmpty()) {
                    continue;
                }
                if (isTemplateOrgMatched(entryList, adminOrgId, parentMap)) {
                    matched.add(loc);
                }
            }
            result.put(adminOrgId, matched);
        }
        return result;
    }

}
