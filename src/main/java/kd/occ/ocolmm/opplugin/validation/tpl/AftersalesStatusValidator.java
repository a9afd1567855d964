/*
 * Checks each bill in an operation against its bill and close statuses, and attaches an
 * error-level message to any bill that the operation may not act on. The operation key picks one
 * branch. A key with no matching case adds no messages, so every bill passes here. The status
 * fields must already be loaded, which VerifyBizStatusOp arranges.
 */
package kd.occ.ocolmm.opplugin.validation.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.occ.ocolmm.common.enums.CloseStatusEnum;
import kd.occ.ocolmm.common.enums.StatusEnum;

public class AftersalesStatusValidator extends AbstractValidator {
    @Override
    public void validate() {
        switch (this.getOperateKey()) {
            case "unaudit": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    // A null or unknown close status is not equal to CLOSE, so that bill passes.
                    String closeStatus = bill.getString("closestatus");
                    if (CloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为未关闭才能反审核", "AftersalesStatusValidator_2", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            case "bizclose": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String billStatus = bill.getString("billstatus");
                    String closeStatus = bill.getString("closestatus");
                    // The else-if gives at most one error per bill: a bill that is closed and also
                    // not audited reports only that it is already closed.
                    if (CloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为未关闭才能关闭", "AftersalesStatusValidator_3", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    } else if (!StatusEnum.AUDIT.getValue().equals(billStatus)) {
                        this.addMessage(data, ResManager.loadKDString("单据状态必须为审核才能关闭", "AftersalesStatusValidator_4", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
            case "bizunclose": {
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    // Only an explicit UNCLOSE value is rejected, so a null or other close status
                    // lets reverse-close go ahead.
                    if (CloseStatusEnum.UNCLOSE.getValue().equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为已关闭才能反关闭", "AftersalesStatusValidator_5", "occ-ocolmm-opplugin"), ErrorLevel.Error);
                    }
                }
                break;
            }
        }
    }
}
