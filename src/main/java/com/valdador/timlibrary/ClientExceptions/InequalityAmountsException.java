/*
 * Checked exception, optionally carrying a message passed to Exception.
 */
package com.valdador.timlibrary.ClientExceptions;

public class InequalityAmountsException extends Exception {
	public InequalityAmountsException(){
		
	}
  public InequalityAmountsException(String msg)
  {
    super(msg);
  }
}
