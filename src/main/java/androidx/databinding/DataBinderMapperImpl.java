package androidx.databinding;

/**
 * The bindings of the app's layouts, as the data-binding compiler would list them; no binding
 * compiler runs in this build, so the app's mapper is written by hand.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new vika127.android.app.DataBinderMapperImpl());
    }
}
