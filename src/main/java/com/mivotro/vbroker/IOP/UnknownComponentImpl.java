/*
 * Wraps a TaggedComponent whose tag has no dedicated handler, exposing its tag and raw bytes and
 * handing back the same TaggedComponent unchanged.
 */
package com.mivotro.vbroker.IOP;

import com.mivotro.vbroker.util.ArrayHelper;

/**
 * Used to hold onto Components that the code doesn't recognize.
 */
class UnknownComponentImpl extends UnknownComponentValue {

    UnknownComponentImpl(TaggedComponent c) {
        _component = c;
    }
    
    public byte[] getComponentData() {
        return _component.component_data;
    }
    
    public int tag() { return _component.tag; }
    
    public TaggedComponent toTaggedComponent() {
        return _component;
    }

    public String prettyPrint() {
        String nl = System.getProperty("line.separator");
        return "Unknown component. tag=" + _component.tag + nl;
    }
    
    /**
     * The copy shares the same TaggedComponent object, so its data array is shared too.
     */
    public ComponentValue copy() {
        return new UnknownComponentImpl(_component);
    }
    
    /**
     * Template matching is plain equality: same tag and equal data bytes.
     */
    public boolean matchesTemplate(ComponentValue componentValue) {
       return equals(componentValue);
    }

    public String toString() {
        return "UnknownComponent[tag=" + _component.tag + 
               ",data=" +
               com.mivotro.vbroker.util.ArrayHelper.toString(_component.component_data)+
               "]";
    }
    /**
     * Accepts any UnknownComponentValue, not only this class, comparing tag first and then
     * component data through ArrayHelper.equals.
     */
    public boolean equals(Object o) {
	if ( this == o )
		return true;
	if ( o instanceof UnknownComponentValue) {
	  UnknownComponentValue other = (UnknownComponentValue)o;
	  if ( tag() == other.tag() ) {
	    if ( ArrayHelper.equals(getComponentData(), 
				    other.getComponentData()) )
	      return true;
	  }
	}
	return false;
    }

    /**
     * Uses tag and data, the same inputs as equals, so equal objects hash alike.
     */
    public int hashCode() {
	return _component.tag+ArrayHelper.hash(_component.component_data); 
    }

    private TaggedComponent _component;

}
