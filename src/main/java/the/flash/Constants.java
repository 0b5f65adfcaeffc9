package the.flash;

/**
 * Ports the classroom shares: teachers announce themselves on GROUPPROT (UDP) and serve
 * /online.json and files on HTTP_FILE, which the student's own file server also uses.
 */
public class Constants {
    //组播地址
    public static final String GROUPIP = "239.255.0.1";
    //老师广播的UDP端口
    public static final int GROUPPROT = 9898;
    //HTTP文件端口
    public static final int HTTP_FILE = 9899;
}
