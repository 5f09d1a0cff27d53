// Stand-in for Firebase's config resource backend registrar p_2 (obfuscated).
package k4;

public class p_2 {
}
