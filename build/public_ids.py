#!/usr/bin/env python3
"""Copies the resources to OUT and writes values/public.xml there, so that aapt gives every
resource that exists the number the given R.java names; ids made by @+id in layouts are
declared as <item type="id"/> so that aapt counts them as defined.
Usage: public_ids.py R.java RES_DIR OUT_DIR"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]

given = {}  # (type, name) -> id
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        given[(kind, m.group(1))] = int(m.group(2))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)

present = {}  # (type, R name) -> resource name
ids = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "string-array": "array", "integer-array": "array", "array": "array", "integer": "integer",
              "bool": "bool"}
for folder in sorted(os.listdir(out)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(out, folder))):
        path = os.path.join(out, folder, f)
        if kind == "values":
            for el in ET.parse(path).getroot().iter():
                name = el.get("name")
                if not name:
                    continue
                t = "id" if el.tag == "item" and el.get("type") == "id" else VALUE_TAGS.get(el.tag)
                if el.tag == "item" and el.get("type") and t is None:
                    t = el.get("type")
                if t == "attr" and name.startswith("android:"):
                    continue
                if t:
                    present[(t, name.replace(".", "_"))] = name
        else:
            name = f.split(".")[0]
            present[(kind, name)] = name
            if f.endswith(".xml"):
                ids.update(re.findall(r"@\+?id/(\w+)", open(path, encoding="utf-8").read()))

declared = {n for (t, n) in present if t == "id"}
with open(os.path.join(out, "values", "gen_ids.xml"), "w", encoding="utf-8") as w:
    w.write("<resources>\n")
    for n in sorted(ids - declared):
        if ("id", n) in given:
            w.write('  <item type="id" name="%s"/>\n' % n)
            present[("id", n)] = n
    w.write("</resources>\n")

with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as w:
    w.write("<resources>\n")
    for (t, rname), rid in sorted(given.items(), key=lambda e: e[1]):
        if (t, rname) in present:
            w.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, present[(t, rname)], rid))
    w.write("</resources>\n")
