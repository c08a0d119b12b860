package de.pelravan.bootstrap;

public class BootstrapInfo
{
        public final static int VERSION_MAJOR = 1;
        public final static int VERSION_MINOR = 2;

        public static int compareToVersion (String ver) throws IllegalArgumentException
        {
                return compareToVersion(VERSION_MAJOR,VERSION_MINOR,ver);
        }
       
		/**
		 * Compares a "major.minor" version string against the given version.
		 * @return a positive value if ver is newer, a negative value if it is older, 0 if equal
		 */
		public static int compareToVersion (int custom_major,int custom_minor, String ver) throws IllegalArgumentException
		{
			try 
			{
				String[] bv = ver.split("\\.");
				int major = Integer.parseInt(bv[0]);
				int minor = Integer.parseInt(bv[1]);
				if ( major!=custom_major )
					return major-custom_major;
				if ( minor==custom_minor )
					return 0;
				return minor-custom_minor;
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("Invalid version string: "+ver);
			}
		}
}
