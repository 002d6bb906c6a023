// Stand-in for the build-generated DataBindingComponent (the app has no binding adapters, so it is empty).
package android.databinding;

public interface DataBindingComponent {
}
