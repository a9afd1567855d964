/*
 * Loads the bill, close and cancel status fields, then registers OrdersStatusValidator to check
 * the operation against them.
 */
package kd.occ.ocolmm.opplugin.tpl;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocolmm.opplugin.validation.tpl.OrdersStatusValidator;

public class VerifyOrdersStatusOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The validator's delete, submit and cancel checks read cancelstatus; its other checks
        // need only billstatus and closestatus.
        List<String> keys = e.getFieldKeys();
        keys.add("billstatus");
        keys.add("closestatus");
        keys.add("cancelstatus");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new OrdersStatusValidator());
    }
}
