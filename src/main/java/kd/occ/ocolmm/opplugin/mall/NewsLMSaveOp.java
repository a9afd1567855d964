/*
 * Before the save transaction for news-column records, each record's status is forced to C and its
 * isleaf flag is copied from the stored row with the same id, so saving from the form keeps the
 * stored leaf flag.
 */
package kd.occ.ocolmm.opplugin.mall;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 新闻栏目___保存操作插件
 * 
 *
 */
public class NewsLMSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject obj : dataEntities) {

			// 单据状态传value值C
			obj.set("status", "C");
			// 沿用已保存数据的叶子节点标识
			DynamicObject group = QueryServiceHelper.queryOne("ocolmm_newslm", "isleaf",
					new QFilter[] { new QFilter("id", "=", obj.get("id")) });
			// A record that is not stored yet has no row to find, so the isleaf value it was
			// submitted with is kept.
			if (group != null) {
				obj.set("isleaf", group.get("isleaf"));
			}
		}
	}
}
