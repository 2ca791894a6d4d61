// Stand-in for the help-centre SDK's callback type.
package Gd

interface f_2
