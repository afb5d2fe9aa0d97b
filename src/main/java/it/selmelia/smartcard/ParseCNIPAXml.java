/*
 * Empty public class in this package with no members.
 */
package it.selmelia.smartcard;

public class ParseCNIPAXml {
}
