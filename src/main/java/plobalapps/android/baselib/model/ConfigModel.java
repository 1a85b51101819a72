package plobalapps.android.baselib.model;

/** A holder of up to five results of a task or loader; what each slot holds depends on the task. */
public class ConfigModel {

    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;
}
