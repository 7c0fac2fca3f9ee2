/*
 * Abstract subclass of mt1 whose only job is to pass its owner and content string to the mt1
 * constructor.
 */
package unnamed;

public abstract class AbstractFragmentLoader extends mt1 {
    public AbstractFragmentLoader(androidx.fragment.app.o owner, String content) {
        super(owner, content);
    }
}
