package de.pelravan.globals;

import java.awt.Color;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.Namespace;

public class JDomUtils {

	public static Color getColorFromAttribute(Element e, String name, Color defval) {
		Color c = defval;
		Attribute a;
		if((a=e.getAttribute(name)) != null) {
			try {
				c = new Color(a.getIntValue());
			} catch (DataConversionException e1) {
				// If the attribute is an invalid color, let's just use the default value
			}
		}
		return c;
	}

	public static boolean getBooleanFromAttribute(Element e, String name, boolean defval) {
		boolean b = defval;
		Attribute a;
		if((a=e.getAttribute(name)) != null) {
			try {
				b = a.getBooleanValue();
			} catch (DataConversionException e1) {
				// If the attribute is an invalid bool, let's just use the default value
			}
		}
		return b;
	}

	public static String getStringFromAttribute(Element e, String name, String defval) {
		return e.getAttributeValue(name, defval);
	}

	public static int getIntegerFromAttribute(Element e, String name, int defval) {
		int i = defval;
		Attribute a;
		if((a=e.getAttribute(name)) != null) {
			try {
				i = a.getIntValue();
			} catch (DataConversionException e1) {
				// If the attribute is an invalid int, let's just use the default value
			}
		}
		return i;
	}

	public static int getIntegerFromAttribute(Element e, String name, Namespace n, int defval) {
		int i = defval;
		Attribute a;
		if((a=e.getAttribute(name, n)) != null) {
			try {
				i = a.getIntValue();
			} catch (DataConversionException e1) {
				// If the attribute is an invalid int, let's just use the default value
			}
		}
		return i;
	}
	
	public static long getLongFromAttribute(Element e, String name, long defval) {
		long i = defval;
		Attribute a;
		if((a=e.getAttribute(name)) != null) {
			try {
				i = a.getLongValue();
			} catch (DataConversionException e1) {
				// If the attribute is an invalid long, let's just use the default value
			}
		}
		return i;
	}

	public static float getFloatFromAttribute(Element e, String name, float defval) {
		float f = defval;
		Attribute a;
		if((a=e.getAttribute(name)) != null) {
			try {
				f = a.getFloatValue();
			} catch (DataConversionException e1) {
				// If the attribute is an invalid float, let's just use the default value
			}
		}
		return f;
	}
	
	public static double getDoubleFromAttribute(Element e, String name, double defval) {
		double f = defval;
		Attribute a;
		if((a=e.getAttribute(name)) != null) {
			try {
				f = a.getDoubleValue();
			} catch (DataConversionException e1) {
				// If the attribute is an invalid double, let's just use the default value
			}
		}
		return f;
	}


	public static int getAsInt(String s, int defval) {
		if(s!=null) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}
	public static long getAsLong(String s, long defval) {
		if(s!=null) {
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}
	
	public static boolean getAsBool(String s, boolean defval) {
		if(s!=null) {
			return Boolean.parseBoolean(s);
		}
		return defval;
	}

	public static double getAsDouble(String s, double defval) {
		if(s!=null) {
			try {
				return Double.parseDouble(s);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}
	public static float getAsFloat(String s, float defval) {
		if(s!=null) {
			try {
				return Float.parseFloat(s);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}

	public static Color getAsColor(String s, Color defval) {
		if(s!=null) {
			try {
				return new Color(Integer.parseInt(s));
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}

	public static String getAsString(String s, String defval) {
		if(s==null) return defval;
		return s;
	}
}
