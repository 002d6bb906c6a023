/*
 * Registers the app's own binder mapper, so that lookups by layout reach the app's bindings.
 */
package android.databinding;

// Generated-code counterpart: the mapper DataBindingUtil loads, merging the app's mapper.
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.smart.community.DataBinderMapperImpl());
    }
}
