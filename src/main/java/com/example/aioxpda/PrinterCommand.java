/*
 * A plain enum of three constants: ESC, TSC and CPCL.
 */
package com.example.aioxpda;

public enum PrinterCommand {
	ESC,
	TSC,
	CPCL
}
