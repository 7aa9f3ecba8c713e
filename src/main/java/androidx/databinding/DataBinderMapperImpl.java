package androidx.databinding;

/**
 * What the data binding compiler would generate in the app: DataBindingUtil's static initialiser
 * does {@code new androidx.databinding.DataBinderMapperImpl()}; it holds the app's mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.BindingMapper());
    }
}
