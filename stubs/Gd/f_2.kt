// Stand-in for the help-centre SDK's callback type; nothing calls a member of it.
package Gd;

public interface f_2 {
}
