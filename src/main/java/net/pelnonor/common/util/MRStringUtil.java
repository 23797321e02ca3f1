package net.pelnonor.common.util;

import java.io.IOException;
import java.io.InputStream;

public class MRStringUtil
{

	public static String readStream(InputStream input) 
	{
		StringBuffer sb = new StringBuffer(1024);
		byte[] buffer = new byte[1024];
		
		try 
		{
			for (int length=0;(length = input.read(buffer)) != -1;)
			{
				String tmpString = new String(buffer, 0, length);
				sb.append(tmpString);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		
	 	return sb.toString();
	}
	
}
