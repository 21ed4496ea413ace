#!/usr/bin/env python3
"""Pins every resource that res/ defines to the id the given R.java holds.

Usage: public_xml.py R.java OUT_RES_DIR RES_DIR...
Writes OUT_RES_DIR/values/public.xml and, for ids that only a layout's @+id
defines, OUT_RES_DIR/values/ids.xml.
"""
import os, re, sys
import xml.etree.ElementTree as ET

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "string-array": "array",
              "integer-array": "array", "array": "array", "attr": "attr", "style": "style",
              "bool": "bool", "integer": "integer", "plurals": "plurals", "drawable": "drawable"}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"public static final int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def scan(res_dirs):
    defined, layout_ids, value_ids = set(), set(), set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for sub in sorted(os.listdir(res)):
            kind = sub.split("-")[0]
            folder = os.path.join(res, sub)
            for name in sorted(os.listdir(folder)):
                path = os.path.join(folder, name)
                if kind == "values":
                    for el in ET.parse(path).getroot().iter():
                        n = el.get("name")
                        if not n or n.startswith("android:"):
                            continue
                        if el.tag == "item" and el.get("type"):
                            defined.add((el.get("type"), n))
                            if el.get("type") == "id":
                                value_ids.add(n)
                        elif el.tag in VALUE_TAGS:
                            defined.add((VALUE_TAGS[el.tag], n))
                    continue
                defined.add((kind, name.split(".")[0]))
                if name.endswith(".xml"):
                    text = open(path, encoding="utf-8").read()
                    layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    for n in layout_ids:
        defined.add(("id", n))
    return defined, layout_ids - value_ids


def main():
    r_ids = read_r(sys.argv[1])
    out = os.path.join(sys.argv[2], "values")
    os.makedirs(out, exist_ok=True)
    defined, only_layout = scan(sys.argv[3:])
    rows = []
    for kind, name in sorted(defined):
        rid = r_ids.get((kind, name.replace(".", "_")))
        if rid:
            rows.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, rid))
    with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(rows))
    with open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(
            '  <item type="id" name="%s"/>' % n for n in sorted(only_layout) if ("id", n) in r_ids))


if __name__ == "__main__":
    main()
