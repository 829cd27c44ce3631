package com.valrabex.cssengine.dimension;

/**
 * Parameters passed to {@link com.valrabex.cssengine.ICSSAttribute#adjustMeasure}.
 */
public class CSSMeasureParams {
}
