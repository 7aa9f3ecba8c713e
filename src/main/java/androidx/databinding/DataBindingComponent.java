package androidx.databinding;

/** Also generated into the app by the data binding compiler (empty: no BindingAdapter needs an instance). */
public interface DataBindingComponent {
}
