// Stand-in for the platform's extra configuration class. Android's Configuration carries none, so
// the app's reflective read of it fails and is caught; only the class itself is named.
package android.content.res;

public class MiuiConfiguration {
}
