/*
 * Checks that Gson maps an announcement's JSON, including non-ASCII names, onto UdpPacket's
 * getters.
 */
package the.flash.udp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import the.flash.util.GsonUtils;

public class UdpPacketTest {

    @Test
    public void announcementParses() {
        String json = "{\"port\":9000,\"classId\":12,\"subjectId\":3,\"teacherId\":7,\"lessonId\":\"L1\","
                + "\"className\":\"一班\",\"teacherName\":\"王老师\",\"subjectName\":\"数学\",\"hosts\":\"127.0.0.1\"}";
        // Uses the program's shared Gson instance, so its settings apply here too.
        UdpPacket packet = GsonUtils.getGsonInstance().fromJson(json, UdpPacket.class);
        assertEquals(9000, packet.getPort());
        assertEquals(12, packet.getClassId());
        assertEquals("L1", packet.getLessonId());
        assertEquals("王老师", packet.getTeacherName());
        assertEquals("127.0.0.1", packet.getHosts());
    }
}
