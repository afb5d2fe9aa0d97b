/* Stand-in for the IAIK PKCS#11 wrapper's DefaultInitializeArgs: the library's default arguments. */
package iaik.pkcs.pkcs11;

public class DefaultInitializeArgs {
}
