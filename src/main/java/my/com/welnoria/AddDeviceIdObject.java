/*
 * Declares an empty public class that holds no fields and no methods.
 */
package my.com.welnoria;

public class AddDeviceIdObject {
}
