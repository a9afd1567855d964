/*
 * Scheduled task that cancels unpaid orders mall by mall. It reads every enabled mall with
 * autocancle set, loads that mall's orders at orderstatus 1 and sets orderstatus 8 on each whose
 * createtime plus the mall's cancletimespan minutes is before now. The loaded orders are saved
 * once per mall, whether changed or not, and a failed save is only logged.
 */
package kd.occ.ocolmm.opplugin.order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang.time.DateUtils;

/**
 * 将待支付的未支付的订单修改为已取消
 *
 */
public class OrderStatusTask extends AbstractTask {

	private static final String OLMM_MALLINFO = "olmm_mallinfo";

	private static final String OLMM_ORDERS = "olmm_orders";

	private static final Log logger = LogFactory.getLog("name");

	/**
	 * 将待支付的未支付的订单修改为已取消
	 */
	@Override
	public void execute(RequestContext ctx, Map<String, Object> params) throws KDException {

		QFilter qf = new QFilter("enable", "=", 1);// 已启用
		QFilter qf1 = new QFilter("autocancle", "=", true);// 自动取消

		QFilter[] qfarr = { qf, qf1 };

		// Plain query rows are enough here, since only cancletimespan and id are read from each
		// mall.
		DynamicObjectCollection dycoll = QueryServiceHelper.query(OLMM_MALLINFO, "cancletimespan,id", qfarr);
		for (int m = 0; m < dycoll.size(); m++) {// 存在自动取消有效商城信息

			// Each enabled auto-cancel mall cancels its own orders after its own cancletimespan.
			DynamicObject dynamicObject = dycoll.get(m);
			int cancletimespan = dynamicObject.getInt("cancletimespan");// 取消时间间隔
			Long mallID = dynamicObject.getLong("id");// 	商城ID

			// 交易状态
			QFilter orderQF = new QFilter("orderstatus", "=", 1);
			// 商城
			QFilter orderQF1 = new QFilter("mallid", "=", mallID);

			QFilter[] orderQFArr = { orderQF, orderQF1 };

			DynamicObject[] orderDy = BusinessDataServiceHelper.load(OLMM_ORDERS, "orderstatus,id,createtime",
					orderQFArr);

			/** 当前日期时间 **/
			Date date = new Date();

			if (orderDy.length > 0) {

				for (int i = 0; i < orderDy.length; i++) {

					String createtime = orderDy[i].getString("createtime");
					Date dateCancel = null;
					try {
						// createtime is read as a string and must match yyyy-MM-dd HH:mm:ss to
						// parse.
						dateCancel = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createtime);
					} catch (ParseException e) {
						logger.error("contructValue2Data方法发生异常，原因是：" + e);
						continue;// 创建时间无法解析的订单不取消
					}
					dateCancel = DateUtils.addMinutes(dateCancel, cancletimespan);

					// Example: created 10:00 with a span of 30 gives a deadline of 10:30; at 10:31
					// compareTo is positive and the order is cancelled, while at exactly 10:30 it
					// is 0 and the order waits for the next run.
					int res = date.compareTo(dateCancel);

					// 超过取消时间间隔的订单才取消
					if (res > 0) {
						orderDy[i].set("orderstatus", 8);
					}
				}

				// The whole loaded batch is saved, including orders that were not changed.
				OperationResult opresule = SaveServiceHelper.saveOperate(OLMM_ORDERS, orderDy);
				if (!opresule.isSuccess()) {
					String msg = opresule.getMessage();
					if (logger.isErrorEnabled()) {
						logger.error("订单取消执行计划，订单保存失败原因：" + msg);
					}
				}
			}
		}

	}

}
