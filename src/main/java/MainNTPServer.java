/**
 * Declares a class with no members; the program's main method is in Server.
 */
public class MainNTPServer {
}
