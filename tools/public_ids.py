#!/usr/bin/env python3
"""Writes values/public.xml for a copy of res/: every resource that res/ defines is pinned to the id that
the app's own R.java gives it, so the packaged resources match the R class that the code is compiled with.
Usage: public_ids.py R.java res-dir"""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+)=(0x7f[0-9a-f]{6});', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        if kind == 'values':
            for tag, attrs in re.findall(r'<(string-array|integer-array|array|string|color|dimen|bool|integer|style|attr|item|plurals)\b([^>]*)>', text):
                n = re.search(r'name="([^"]+)"', attrs)
                t = re.search(r'type="([^"]+)"', attrs)
                if tag == 'item':
                    if t: defined.add((t.group(1), n.group(1)))
                elif n:
                    defined.add(({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), n.group(1)))
        else:
            defined.add((kind, name.split('.')[0]))
        defined.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))

with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) not in ids:
            print('public_ids: %s/%s is not in R.java' % (kind, name), file=sys.stderr)
        else:
            if kind == 'id':
                out.write('    <item type="id" name="%s"/>\n' % name)
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
    out.write('</resources>\n')
