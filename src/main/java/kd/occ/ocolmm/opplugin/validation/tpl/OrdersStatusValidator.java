/*
 * Validates the bills of an operation against their cancel, close and bill statuses, adding an
 * error-level message for each bill that fails. The operation key picks one case. Delete and
 * submit read only the cancel status, unaudit and bizunclose read only the close status, and
 * bizclose and cancel each read two fields. All three fields must be loaded beforehand, which
 * VerifyOrdersStatusOp arranges. A key with no case adds no messages.
 */
package kd.occ.ocolmm.opplugin.validation.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.occ.ocolmm.common.enums.CancelStatusEnum;
import kd.occ.ocolmm.common.enums.CloseStatusEnum;
import kd.occ.ocolmm.common.enums.StatusEnum;

public class OrdersStatusValidator extends AbstractValidator {
    @Override
    public void validate() {
        switch (this.getOperateKey()) {
            case "delete": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String cancelStatus = bill.getString("cancelstatus");
                    // Cancelled bills are refused. A null cancel status does not equal CANCEL, so
                    // the bill counts as not cancelled.
                    if (CancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                        this.addMessage(data, ResManager.loadKDString("只能删除未作废的数据", "OrdersStatusValidator_0", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            //提交前检测作废状态
            case "submit": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String cancelStatus = bill.getString("cancelstatus");
                    if (CancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                        this.addMessage(data, ResManager.loadKDString("只有未作废的数据才允许提交", "OrdersStatusValidator_1", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            //反审核前检测关闭状态
            case "unaudit": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    // A closed bill cannot be unaudited, so it has to go through bizunclose first.
                    if (CloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为未关闭才能反审核", "OrdersStatusValidator_2", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            //关闭前检测单据状态和关闭状态
            case "bizclose": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String billStatus = bill.getString("billstatus");
                    String closeStatus = bill.getString("closestatus");
                    // The checks run in this order, so a bill that is both closed and not audited
                    // gets only the closed message. The audit check runs only on open bills.
                    if (CloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为未关闭才能关闭", "OrdersStatusValidator_3", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    } else if (!StatusEnum.AUDIT.getValue().equals(billStatus)) {
                        this.addMessage(data, ResManager.loadKDString("单据状态必须为审核才能关闭", "OrdersStatusValidator_4", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            //反关闭前检测关闭状态
            case "bizunclose": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    // Only an explicit UNCLOSE value is rejected, so a null close status passes.
                    if (CloseStatusEnum.UNCLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为已关闭才能反关闭", "OrdersStatusValidator_5", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            //作废前检测作废状态和单据状态
            case "cancel": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String billStatus = bill.getString("billstatus");
                    String cancelStatus = bill.getString("cancelstatus");
                    // An already cancelled bill is rejected first. Otherwise only a bill in SAVE
                    // status may be cancelled; for example, an uncancelled audited bill fails with
                    // the second message.
                    if (CancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                        this.addMessage(data, ResManager.loadKDString("作废状态必须为未作废才能作废", "OrdersStatusValidator_7", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    } else if (!StatusEnum.SAVE.getValue().equals(billStatus)) {
                        this.addMessage(data, ResManager.loadKDString("单据状态必须为暂存才能作废", "OrdersStatusValidator_8", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
        }
    }
}
