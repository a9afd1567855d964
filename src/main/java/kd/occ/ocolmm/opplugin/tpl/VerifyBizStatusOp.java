/*
 * Makes the operation load the bill and close status fields, then registers
 * AftersalesStatusValidator to check unaudit, bizclose and bizunclose against them.
 */
package kd.occ.ocolmm.opplugin.tpl;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocolmm.opplugin.validation.tpl.AftersalesStatusValidator;

public class VerifyBizStatusOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Listing the keys here gets both status fields loaded onto the data entities that the
        // validator reads.
        List<String> keys = e.getFieldKeys();
        keys.add("billstatus");
        keys.add("closestatus");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AftersalesStatusValidator());
    }
}
