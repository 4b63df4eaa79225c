/*
 * Declares a Thread subclass in the actions package that adds no members of its own.
 */
package actions;

public class ReceberPacote extends Thread {

}
