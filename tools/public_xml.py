#!/usr/bin/env python3
"""Pins every resource under res/ to its id in the given R.java: writes res/values/public.xml,
and res/values/ids.xml for the ids that only layouts create (@+id). Run from the project root
after adding resources: python3 tools/public_xml.py"""
import glob, os, re

R = 'src/main/java/com/lannozo/android/gogosports/R.java'
ids = {}
kind = None
for line in open(R, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

found = set()
layout_ids = set()
for path in glob.glob('res/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
    if folder == 'values':
        if name in ('public', 'ids'):
            continue
        for tag, item in re.findall(r'<(string-array|integer-array|string|color|dimen|style|array|integer|attr|bool|item)\b([^>]*)>', text):
            n = re.search(r'name="([^"]+)"', item)
            if not n:
                continue
            t = re.search(r'type="(\w+)"', item)
            typ = {'string-array': 'array', 'integer-array': 'array', 'item': t.group(1) if t else None}.get(tag, tag)
            if typ:
                found.add((typ, n.group(1).replace('.', '_') if typ == 'style' else n.group(1)))
    else:
        found.add((folder, name))
    layout_ids.update(re.findall(r'@\+id/(\w+)', text))
found.update(('id', i) for i in layout_ids)

missing = sorted(f for f in found if f[1] not in ids.get(f[0], {}))
if missing:
    raise SystemExit('not in R.java: %s' % missing)
with open('res/values/ids.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(layout_ids))
    f.write('</resources>\n')
styles = {n.replace('.', '_'): n for n in re.findall(r'<style name="([^"]+)"', ''.join(open(p).read() for p in glob.glob('res/values*/*.xml')))}
with open('res/values/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for typ, name in sorted(found, key=lambda f: ids[f[0]][f[1]]):
        shown = styles.get(name, name) if typ == 'style' else name
        f.write('    <public type="%s" name="%s" id="%s"/>\n' % (typ, shown, ids[typ][name]))
    f.write('</resources>\n')
print('%d resources pinned' % len(found))
