package unnamed;

/**
 * Insets variant that sets the insets of a single type on the wrapped controller.
 */
public class InsetsController extends InsetsAnimationBase {

    public InsetsController() {
    }

    public InsetsController(InsetsHost host) {
        super(host);
    }

    @Override
    public void applyInsets(int type, InsetsHolder insets) {
        // type is mapped to the platform type first; insets are converted on each call.
        controller.setInsets(InsetsMapper.toType(type), insets.toInsets());
    }
}
