package androidx.databinding;

/**
 * The binding adapters' component, as the data-binding compiler would write it; the app's layouts
 * use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
