/*
 * A checked exception that adds no fields or behaviour beyond Exception.
 */
package com.valvalio.auer.Monkey_zh.installer;

public class DetailParseException extends Exception {

	private static final long serialVersionUID = 1L;

}
