package androidx.databinding;

/**
 * Normally generated: the mapper DataBindingUtil loads, merging the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.sellanor.android.DataBinderMapperImpl());
    }
}
