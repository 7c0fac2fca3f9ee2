package unnamed;

/**
 * Gives access to two roots, a PrimaryRoot and a SecondaryRoot, through separate getters on one
 * provider.
 */
public interface ProviderSource {
   PrimaryRoot getFirstSource();

   SecondaryRoot getSecondSource();
}
