/*
 * Produces lighter shades of an ARGB color, keeping alpha and moving each RGB channel a tenth of
 * its distance to 255 per unit of cp.
 */
package com.ns.kgraphicsengin;

public class ColorGenerator{
	float a,r,g,b,fR, fG,fB;
	ColorGenerator(int base)
	{
		a = (base >> 24) & 0x000000ff ;
		r= (base >> 16) & 0x000000ff ;		
		g = (base >> 8) & 0x000000ff ;
		b = (base >> 0) & 0x000000ff ;
		
		
		fR = (255 - r) / 10;
		fG = (255 - g) / 10;
		fB = (255 - b) / 10;
	}
	
	public int getColor(float cp)
	{
		int color = 0;
		
		color |= (int)a;		
		color = color << 8;
		
		// With r=55 and cp=10, this gives 55+20*10=255.
		color |= (int)(r +fR*cp);	
		color = color << 8;
		
		color |= (int)(g +fG*cp);
		color = color << 8;
		
		color |= (int)(b+fB*cp);
		return color;
	}

}
