-- Source of src/main/assets/Res/skym.db (the song catalog read by the "localdb" stand-in, LocalDbEngine).
-- Rebuild: rm -f src/main/assets/Res/skym.db && sqlite3 src/main/assets/Res/skym.db < stubs/test/com/belnolia/LoudSpeakerKaraoke/jni/engine/skym.sql
-- The stand-in server's newer DB (version 1.1, same songs): rm -f stubs/files/skym.db && sed "s/('version', '1.0')/('version', '1.1')/" stubs/test/com/belnolia/LoudSpeakerKaraoke/jni/engine/skym.sql | sqlite3 stubs/files/skym.db
-- The stand-in server's songs are read from this file's song rows (stubs/server-data.json, "catalog").
-- singer.kind: 1 male, 2 female, 3 band (SingerQuery 7/8/9).
-- song.category: 1 pop, 2 folk, 3 red, 4 children, 5 opera (SongQuery.SONG_SUBTYPE_*).
-- song.local = 1 marks songs imported from a storage device (only in a merged skymBig.db); path is then the file.
-- initials are the upper-case pinyin initials of the name (what the search keyboard types).
PRAGMA user_version = 1;
CREATE TABLE dbinfo (name TEXT PRIMARY KEY, value TEXT NOT NULL);
CREATE TABLE singer (id INTEGER PRIMARY KEY, name TEXT NOT NULL, initials TEXT NOT NULL, kind INTEGER NOT NULL, imgmd5 TEXT NOT NULL DEFAULT '');
CREATE TABLE song (id INTEGER PRIMARY KEY, name TEXT NOT NULL, initials TEXT NOT NULL, singer_id INTEGER NOT NULL, singer TEXT NOT NULL,
                   category INTEGER NOT NULL, duration INTEGER NOT NULL, local INTEGER NOT NULL DEFAULT 0, path TEXT NOT NULL DEFAULT '');
INSERT INTO dbinfo VALUES ('version', '1.0');

INSERT INTO singer (id, name, initials, kind) VALUES
 (1, '陈志远', 'CZY', 1), (2, '林海涛', 'LHT', 1), (3, '王子明', 'WZM', 1), (4, '赵天宇', 'ZTY', 1),
 (5, '刘晨阳', 'LCY', 1), (6, '孙浩然', 'SHR', 1), (7, '李雨欣', 'LYX', 2), (8, '张晓梅', 'ZXM', 2),
 (9, '周静怡', 'ZJY', 2), (10, '杨柳青', 'YLQ', 2), (11, '吴佳琪', 'WJQ', 2), (12, '许梦瑶', 'XMY', 2),
 (13, '星光组合', 'XGZH', 3), (14, '蓝天少年团', 'LTSNT', 3), (15, '北方之声', 'BFZS', 3), (16, '何春山', 'HCS', 1),
 (17, '卓玛', 'ZM', 2), (18, '红星合唱团', 'HXHCT', 3), (19, '小星星合唱团', 'XXXHCT', 3), (20, '马秋云', 'MQY', 1),
 (21, '朱丽华', 'ZLH', 2);

INSERT INTO song (id, name, initials, singer_id, singer, category, duration) VALUES
 (10001, '城市的星光', 'CSDXG', 1, '陈志远', 1, 241000),
 (10002, '海边的风', 'HBDF', 2, '林海涛', 1, 226000),
 (10003, '你是我的光', 'NSWDG', 7, '李雨欣', 1, 254000),
 (10004, '等一场雨', 'DYCY', 8, '张晓梅', 1, 238000),
 (10005, '晚风', 'WF', 9, '周静怡', 1, 212000),
 (10006, '追梦少年', 'ZMSN', 3, '王子明', 1, 229000),
 (10007, '白色的信', 'BSDX', 10, '杨柳青', 1, 247000),
 (10008, '一路向前', 'YLXQ', 4, '赵天宇', 1, 219000),
 (10009, '青春纪念册', 'QCJNC', 11, '吴佳琪', 1, 263000),
 (10010, '时间的河', 'SJDH', 5, '刘晨阳', 1, 251000),
 (10011, '星光下', 'XGX', 13, '星光组合', 1, 233000),
 (10012, '蓝色天空', 'LSTK', 14, '蓝天少年团', 1, 207000),
 (10013, '回家的路', 'HJDL', 6, '孙浩然', 1, 244000),
 (10014, '花开的声音', 'HKDSY', 12, '许梦瑶', 1, 236000),
 (10015, '月亮船', 'YLC', 7, '李雨欣', 1, 198000),
 (10016, '想你的夜', 'XNDY', 1, '陈志远', 1, 259000),
 (10017, '远方', 'YF', 15, '北方之声', 1, 242000),
 (10018, '心中的歌', 'XZDG', 8, '张晓梅', 1, 221000),
 (10019, '明天见', 'MTJ', 2, '林海涛', 1, 215000),
 (10020, '永远在一起', 'YYZYQ', 9, '周静怡', 1, 248000),
 (20001, '草原之夜', 'CYZY', 16, '何春山', 2, 232000),
 (20002, '茉莉花开', 'MLHK', 17, '卓玛', 2, 186000),
 (20003, '山歌好比春江水', 'SGHBCJS', 16, '何春山', 2, 204000),
 (20004, '雪山下的姑娘', 'XSXDGN', 17, '卓玛', 2, 239000),
 (20005, '小河淌水', 'XHTS', 10, '杨柳青', 2, 227000),
 (20006, '牧羊人', 'MYR', 16, '何春山', 2, 211000),
 (30001, '红星照我心', 'HXZWX', 18, '红星合唱团', 3, 196000),
 (30002, '歌唱新时代', 'GCXSD', 18, '红星合唱团', 3, 203000),
 (30003, '山丹花开', 'SDHK', 15, '北方之声', 3, 218000),
 (30004, '英雄的战士', 'YXDZS', 4, '赵天宇', 3, 224000),
 (30005, '东方红日', 'DFHR', 18, '红星合唱团', 3, 209000),
 (40001, '小兔子跳跳', 'XTZTT', 19, '小星星合唱团', 4, 121000),
 (40002, '数星星', 'SXX', 19, '小星星合唱团', 4, 98000),
 (40003, '快乐的小鸭', 'KLDXY', 19, '小星星合唱团', 4, 113000),
 (40004, '彩虹桥', 'CHQ', 19, '小星星合唱团', 4, 135000),
 (40005, '我爱刷牙', 'WASY', 12, '许梦瑶', 4, 104000),
 (40006, '春天来啦', 'CTLL', 19, '小星星合唱团', 4, 117000),
 (50001, '梨园春色', 'LYCS', 20, '马秋云', 5, 262000),
 (50002, '西楼月', 'XLY', 21, '朱丽华', 5, 245000),
 (50003, '花落江南', 'HLJN', 21, '朱丽华', 5, 251000),
 (50004, '将军令', 'JJL', 20, '马秋云', 5, 236000),
 (50005, '桃花扇影', 'THSY', 21, '朱丽华', 5, 258000);
