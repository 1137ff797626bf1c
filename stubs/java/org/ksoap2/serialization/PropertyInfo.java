/*
 * Stand-in for the ksoap2 SOAP client, which no registry reached here serves: a named request
 * parameter.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
