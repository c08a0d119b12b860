/*
 * Holds one public constant, VERSION, fixed at 1 for callers.
 */
package de.pelravan.bootstrap_ep3;

public class BootstrapInfo_ep3 {
		public static final int VERSION = 1;
}
