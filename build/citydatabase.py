#!/usr/bin/env python3
# Writes src/main/assets/citydatabase.sqlite, the city database that CityDbOpter reads:
# table ecm_region(id, region_name, parent_id); provinces under parent 0, then cities, then districts.
import os, sqlite3, sys

REGIONS = {
    "北京": {"北京市": ["东城区", "西城区", "朝阳区", "海淀区"]},
    "广东": {"广州市": ["天河区", "越秀区", "海珠区"], "深圳市": ["福田区", "南山区", "罗湖区"]},
    "浙江": {"杭州市": ["西湖区", "上城区", "滨江区"], "宁波市": ["海曙区", "江北区"]},
    "四川": {"成都市": ["锦江区", "青羊区", "武侯区"], "绵阳市": ["涪城区", "游仙区"]},
}

out = sys.argv[1] if len(sys.argv) > 1 else "src/main/assets/citydatabase.sqlite"
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute("CREATE TABLE ecm_region (id INTEGER PRIMARY KEY, region_name TEXT NOT NULL, parent_id INTEGER NOT NULL)")
next_id = 1
def add(name, parent):
    global next_id
    rid = next_id
    next_id += 1
    db.execute("INSERT INTO ecm_region (id, region_name, parent_id) VALUES (?, ?, ?)", (rid, name, parent))
    return rid
for prov, cities in REGIONS.items():
    pid = add(prov, 0)
    for city, districts in cities.items():
        cid = add(city, pid)
        for d in districts:
            add(d, cid)
db.commit()
db.close()
