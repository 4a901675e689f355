package unnamed;

//holds a presenter stores it as an instance variable
public class PresenterHolder<V extends ChatView> {
    /**
     * Null until attachView is called; getPresenter returns whatever was set last.
     */
    private V presenter;

    public void attachView(final V presenter) {
        this.presenter = presenter;
    }

    public V getPresenter() {
        return presenter;
    }
}
