// Stand-in for AndroidX's CustomTabsCallback: receives no browser events here.
package c.d.b;

public class c_2 {
}
