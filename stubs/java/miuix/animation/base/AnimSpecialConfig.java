// Stand-in for the UI library's per-property animation config (ease and delay of one property).
package miuix.animation.base;

public class AnimSpecialConfig extends AnimConfig {
}
