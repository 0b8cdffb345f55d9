/*
 * Prints a fixed version string to standard output when run as a program.
 */
package air.jp.co.pelberix.mellavia;

public class GetVersionCode {
    public static void main(String[] args) {  
        String version = "0.0.90";
        System.out.println(version);
    }
}
