/*
 * Reads a JSON data file, passes it to run and prints the messages run returns. It then prints, as
 * JSON, every record SaveServiceHelper.find gives for each entity named under store or bills, in
 * name order. run calls SaveServiceHelper.clear before it stores the store records, then loads the
 * plug-in class by name and takes one of two paths. A task is executed under a RequestContext made
 * from the data's userid. An operation plug-in goes through onPreparePropertys and
 * onAddValidators, its validators check each bill, and the bills with no message go to
 * beginOperationTransaction and saveOperate. The tests call run directly and read the results back
 * through the service helpers.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import kd.bos.config.client.util.JSONUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The project's start: does the host platform's part, on the stand-in in stubs/. It stores the records of a data
 * file, runs one plug-in on them as the host would and prints the stored records of every entity in the file.
 */
public class Example {

    /**
     * Two arguments select the task path and four the operation path; any other count prints this
     * text and exits with status 2.
     */
    private static final String USAGE = "usage: Example <data.json> <task class>\n"
            + "       Example <data.json> <operation plug-in class> <entity> <operation key>";

    public static void main(String[] args) throws Exception {
        if (args.length != 2 && args.length != 4) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // Feature.OrderedField keeps each object's keys in file order, so store entities are
        // saved, and record fields kept, in the order the file gives them.
        JSONObject data = JSON.parseObject(Files.readString(Path.of(args[0])), Feature.OrderedField);
        // Only a four-argument call passes an entity and an operation key; the task path never
        // reads them.
        run(data, args[1], args.length == 4 ? args[2] : null, args.length == 4 ? args[3] : null)
                .forEach(System.out::println);
        // The TreeSet sorts the names and keeps just one copy of an entity named under both store
        // and bills, so each entity is printed once.
        TreeSet<String> entities = new TreeSet<>(data.getJSONObject("store").keySet());
        // bills is optional, because a task's data needs only store.
        if (data.containsKey("bills")) {
            entities.addAll(data.getJSONObject("bills").keySet());
        }
        for (String entity : entities) {
            System.out.println(entity + ":");
            for (DynamicObject record : SaveServiceHelper.find(entity, new QFilter[0])) {
                System.out.println("  " + JSONUtils.toString(record));
            }
        }
    }

    /**
     * Stores the data's records, runs the plug-in and gives back its validators' messages. A task gets execute with
     * the data's user; an operation plug-in acts on the data's bills of the entity, and those with no Error message
     * go on to beginOperationTransaction and are saved.
     */
    static List<String> run(JSONObject data, String plugIn, String entity, String operationKey) throws Exception {
        // Called before anything is stored, so each run starts from this data alone;
        // OrderRefundTaskTest relies on this when it calls run several times in one test.
        SaveServiceHelper.clear();
        JSONObject store = data.getJSONObject("store");
        // Each store key is an entity name whose value is a JSON array of records, saved as
        // DynamicObject copies.
        for (String name : store.keySet()) {
            SaveServiceHelper.saveOperate(name, records(store.getJSONArray(name)));
        }
        List<String> messages = new ArrayList<>();
        // The class needs a no-argument constructor; a class that is neither a task nor an
        // operation plug-in fails the cast below.
        Object instance = Class.forName(plugIn).getDeclaredConstructor().newInstance();
        if (instance instanceof AbstractTask) {
            // The context stays current after execute, so a test can run the task again with
            // RequestContext.get(); a data file without userid gives a null user id.
            RequestContext.set(new RequestContext(data.getString("userid")));
            ((AbstractTask) instance).execute(RequestContext.get(), new HashMap<>());
            // Tasks add no messages, so this list is always empty.
            return messages;
        }
        AbstractOperationServicePlugIn operation = (AbstractOperationServicePlugIn) instance;
        // The order is fixed: validators exist only after onAddValidators, so it must run before
        // the validation loop.
        operation.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        operation.onAddValidators(validators);
        // The bills are copies and are not stored until the final saveOperate.
        DynamicObject[] records = records(data.getJSONObject("bills").getJSONArray(entity));
        ExtendedDataEntity[] bills = new ExtendedDataEntity[records.length];
        for (int i = 0; i < records.length; i++) {
            bills[i] = new ExtendedDataEntity(records[i]);
        }
        // Validators run in the order the plug-in added them, each over all bills, so one bill can
        // collect several messages.
        for (AbstractValidator validator : validators.getValidators()) {
            // initialize must come first, because validate works on the bills and the operation
            // key that it sets.
            validator.initialize(operationKey, bills);
            validator.validate();
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity bill : bills) {
            // Each message gets the bill's billno in front: a bill "closed" refused with text X
            // gives "closed Error: X"; a bill with no billno gives "null Error: X".
            bill.getMessages().forEach(m -> messages.add(bill.getDataEntity().getString("billno") + " " + m));
            // Any message, whatever its level, keeps the bill out of the save.
            if (bill.getMessages().isEmpty()) {
                passed.add(bill.getDataEntity());
            }
        }
        // Only bills that passed reach beginOperationTransaction, so the changes the plug-in makes
        // to them there are the ones saved.
        DynamicObject[] dataEntities = passed.toArray(new DynamicObject[0]);
        operation.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
        // Saved even when no bill passed; the array is then empty.
        SaveServiceHelper.saveOperate(entity, dataEntities);
        return messages;
    }

    /**
     * Each element of the array must be a JSON object, because DynamicObject.copy casts every list
     * element to DynamicObject.
     */
    private static DynamicObject[] records(JSONArray array) {
        return ((DynamicObjectCollection) DynamicObject.copy(array)).toArray(new DynamicObject[0]);
    }
}
