package unnamed;

//holds the attached view and stores it as an instance variable
public class PresenterHolder<V extends ChatView> {
    /**
     * Null until attachView is called; getView returns whatever was set last.
     */
    private V view;

    public void attachView(final V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
