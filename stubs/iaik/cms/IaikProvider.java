/* Stand-in for IAIK CMS's IaikProvider: the default security provider. */
package iaik.cms;

public class IaikProvider extends SecurityProvider {
}
