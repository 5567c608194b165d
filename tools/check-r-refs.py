#!/usr/bin/env python3
"""Lists field references to <package>.R$<type>.<name> in compiled classes (AAR classes
unpacked to target/classes) that the generated R classes lack: each would be a
NoSuchFieldError at run time. Usage: check-r-refs.py target/classes [-v]"""
import os, struct, sys, re

def parse(data):
    """-> (field refs [(class, name)], declared field names) of one class file"""
    if data[:4] != b'\xca\xfe\xba\xbe':
        return [], set()
    n = struct.unpack('>H', data[8:10])[0]
    i, idx = 10, 1
    utf8, classes, nat, fieldrefs = {}, {}, {}, []
    while idx < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i+1:i+3])[0]
            utf8[idx] = data[i+3:i+3+ln].decode('utf-8', 'replace'); i += 3 + ln
        elif tag == 7:
            classes[idx] = struct.unpack('>H', data[i+1:i+3])[0]; i += 3
        elif tag == 9:
            c, t = struct.unpack('>HH', data[i+1:i+5]); fieldrefs.append((c, t)); i += 5
        elif tag == 12:
            nat[idx] = struct.unpack('>HH', data[i+1:i+5]); i += 5
        elif tag in (10, 11, 3, 4, 17, 18):
            i += 5
        elif tag in (5, 6):
            i += 9; idx += 1
        elif tag in (8, 16, 19, 20):
            i += 3
        elif tag == 15:
            i += 4
        else:
            return [], set()
        idx += 1
    out = []
    for c, t in fieldrefs:
        cname = utf8.get(classes.get(c))
        if cname and re.search(r'/R\$[a-z]+$', cname):
            out.append((cname, utf8[nat[t][0]]))
    i += 6
    ni = struct.unpack('>H', data[i:i+2])[0]; i += 2 + 2 * ni
    nf = struct.unpack('>H', data[i:i+2])[0]; i += 2
    declared = set()
    for _ in range(nf):
        _, name, _, na = struct.unpack('>HHHH', data[i:i+8]); i += 8
        declared.add(utf8[name])
        for _ in range(na):
            ln = struct.unpack('>I', data[i+2:i+6])[0]; i += 6 + ln
    return out, declared

root = sys.argv[1]
have, want = {}, {}
for d, _, fs in os.walk(root):
    for f in fs:
        if not f.endswith('.class'):
            continue
        p = os.path.join(d, f)
        rel = os.path.relpath(p, root)[:-6]
        used, declared = parse(open(p, 'rb').read())
        if re.search(r'/R\$[a-z]+$', rel):
            have[rel] = declared
        for cname, field in used:
            want.setdefault((cname, field), rel)
missing = 0
for (cname, field), user in sorted(want.items()):
    if field not in have.get(cname, ()):
        missing += 1
        print(f"missing {cname.replace('/', '.')}.{field}  (used by {user})")
if missing or '-v' in sys.argv[2:]:
    print(f"{len(want)} R field references checked, {missing} missing")
sys.exit(1 if missing else 0)
