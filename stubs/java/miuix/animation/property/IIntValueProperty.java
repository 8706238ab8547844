// Stand-in for the UI library's int-valued animation property of any target object.
package miuix.animation.property;

public interface IIntValueProperty<T> {
    void setIntValue(T object, int value);

    int getIntValue(T object);
}
