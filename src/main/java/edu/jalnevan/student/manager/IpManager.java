/*
 * Records IPs that were connected to successfully, with the time of the last success, in a
 * GreenDao table, and orders candidate IPs so the most recently successful come first.
 */
package edu.jalnevan.student.manager;

import edu.jalnevan.student.db.GreenDaoUtils;
import edu.jalnevan.student.db.IpTable;
import edu.jalnevan.student.db.greendao.IpTableDao;

import java.util.ArrayList;
import java.util.List;

public class IpManager {

    /**
     * Updates the time of the first row with this IP, or inserts a new row when none matches.
     */
    public static void saveConnectSuccessIp(String ip) {
        IpTableDao ipTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getIpTableDao();
        List<IpTable> ipTables = ipTableDao.queryBuilder().where(IpTableDao.Properties.Ip.eq(ip)).list();
        if (ipTables.size() > 0) {
            IpTable ipTable = ipTables.get(0);
            ipTable.setUpdateTime(System.currentTimeMillis());
            ipTableDao.update(ipTable);
        } else {
            IpTable ipTable = new IpTable();
            ipTable.setIp(ip);
            ipTable.setUpdateTime(System.currentTimeMillis());
            ipTableDao.insert(ipTable);
        }
    }


    /**
     * Known IPs come first, newest first, then unknown ones in input order: input [a, b, c] with
     * stored times a=1 and c=5 gives [c, a, b]; an unknown IP repeated in the input appears once.
     */
    public static List<String> sortIps(List<String> ips) {
        IpTableDao ipTableDao = GreenDaoUtils.getSingleTon().getmDaoSession().getIpTableDao();
        List<IpTable> ipTables = ipTableDao.queryBuilder().where(IpTableDao.Properties.Ip.in(ips)).orderDesc(IpTableDao.Properties.UpdateTime).list();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ipTables.size(); i++) {
            IpTable ipTable = ipTables.get(i);
            list.add(ipTable.getIp());
        }
        for (String ip : ips) {
            if (!list.contains(ip)) {
                list.add(ip);
            }
        }
        return list;
    }

}
