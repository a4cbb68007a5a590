/*
 * Four IP protocol choices: either family alone, dual, or all.
 */
package unnamed;

public enum IpVersion {

	ALL,
	DUAL,
	IPV4,
	IPV6
}
