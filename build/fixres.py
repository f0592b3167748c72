#!/usr/bin/env python3
"""aapt(v1)/API-29 shims for AAR resources.
  fixres.py res  RESDIR...                      rewrite aapt2-only constructs in unpacked AAR res/ folders
  fixres.py r    R.txt GENDIR APP_PKG[,PKG..] AARDIR...   write R.java: full one for APP_PKG(s), per-AAR subsets
"""
import os, re, shutil, sys

# framework attrs newer than API 29 that AAR styleables use: name -> android.R.attr value (API 31+)
NEW_ATTRS = {'lStar': 0x01010647}

def fix_res(dirs):
    # 0. drop folders qualified for API > 29: they reference android:lStar, @android:color/system_* etc.
    #    Robolectric (sdk 35) then uses the unqualified / lower-API variants.
    for d in dirs:
        for sub in os.listdir(d):
            m = re.search(r'-v(\d+)$', sub)
            if m and int(m.group(1)) > 29:
                shutil.rmtree(os.path.join(d, sub))
    files = [os.path.join(r, f) for d in dirs for r, _, fs in os.walk(d) for f in fs if f.endswith('.xml')]
    # 1. <macro> (aapt2 only): collect, drop, inline every @macro/ reference
    macros, MACRO = {}, re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)
    for f in files:
        s = open(f, encoding='utf-8').read()
        if '<macro' in s:
            macros.update((n, v.strip()) for n, v in MACRO.findall(s))
            open(f, 'w', encoding='utf-8').write(MACRO.sub('', s))
    def expand(v, depth=0):
        return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1), v) if depth < 10 else v
    for f in files:
        s0 = s = open(f, encoding='utf-8').read()
        if '@macro/' in s:
            s = expand(s)
        # 2. <id name="x"/> shorthand -> <item type="id" name="x"/>
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        # 3. <attr name="android:x" format=".."/> in a styleable is a redefinition for aapt1: drop format
        s = re.sub(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]+")', r'\1\2', s)
        s = re.sub(r'(<attr\b[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r'\1', s)
        # 4. <dimen>30%</dimen>: aapt1 takes fractions only as <item type="dimen">
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
        # 5. android:* attrs unknown to API 29 inside <declare-styleable>: drop; write_r() re-adds them
        for a in NEW_ATTRS:
            s = re.sub(r'\s*<attr name="android:%s"\s*/>' % a, '', s)
        # 6. forward references @id/x to an id declared later in the file
        if os.sep + 'layout' in f or os.sep + 'xml' in f:
            s = s.replace('"@id/', '"@+id/')
        if s != s0:
            open(f, 'w', encoding='utf-8').write(s)
    # 7. one attr defined by two libraries with different formats (shimmer, shimmerlayout): aapt1 refuses
    #    the second; give every definition the union of the formats
    ATTR = re.compile(r'<attr\b[^>]*>')
    def name_fmt(tag):
        n, f = re.search(r'\bname="([^"]+)"', tag), re.search(r'\bformat="([^"]+)"', tag)
        return (n.group(1), f.group(1)) if n and f and ':' not in n.group(1) else (None, None)
    formats = {}
    for f in files:
        for tag in ATTR.findall(open(f, encoding='utf-8').read()):
            n, fmt = name_fmt(tag)
            if n:
                formats.setdefault(n, set()).update(fmt.split('|'))
    def union(m):
        n, fmt = name_fmt(m.group(0))
        if n is None or set(fmt.split('|')) == formats[n]:
            return m.group(0)
        return m.group(0).replace('format="%s"' % fmt, 'format="%s"' % '|'.join(sorted(formats[n])))
    for f in files:
        s0 = open(f, encoding='utf-8').read()
        s = ATTR.sub(union, s0)
        if s != s0:
            open(f, 'w', encoding='utf-8').write(s)

def read_rtxt(path):
    syms = {}
    for line in open(path):
        p = line.split(None, 3)
        if len(p) == 4:
            syms[(p[1], p[2])] = (p[0], p[3].strip())
    return syms

def readd_new_attrs(syms, aar_syms):
    """Styleables whose AAR R.txt has <Styleable>_android_<newattr>: put the attr id back in sorted order."""
    for (t, n) in list(aar_syms):
        for a, aid in NEW_ATTRS.items():
            if t == 'styleable' and n.endswith('_android_' + a) and (t, n) not in syms:
                st = n[:-len('_android_' + a)]
                ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', syms[('styleable', st)][1])]
                old = list(ids); ids = sorted(ids + [aid])
                syms[('styleable', st)] = ('int[]', '{ ' + ', '.join('0x%08x' % i for i in ids) + ' }')
                for (t2, n2), (jt, v) in list(syms.items()):
                    if t2 == 'styleable' and n2.startswith(st + '_') and jt == 'int':
                        syms[(t2, n2)] = (jt, str(ids.index(old[int(v)])))
                syms[(t, n)] = ('int', str(ids.index(aid)))

def write_r(gen, pkg, syms, keys, final):
    d = os.path.join(gen, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    mod = 'public static final ' if final else 'public static '
    out = ['package %s;\n\npublic final class R {' % pkg]
    for t in sorted({t for t, _ in keys}):
        out.append('  public static final class %s {' % t)
        for (tt, n) in sorted(k for k in keys if k[0] == t):
            jt, v = syms.get((tt, n), ('int[]', '{ }') if n.find('_') < 0 and tt == 'styleable' else ('int', '0'))
            out.append('    %s%s %s = %s;' % (mod, jt, n, v))
        out.append('  }')
    out.append('}\n')
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(out))

def gen_r(rtxt, gen, app_pkgs, aar_dirs):
    syms = read_rtxt(rtxt)
    missing = 0
    for d in aar_dirs:
        r, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
        if not (os.path.isfile(r) and os.path.getsize(r) and os.path.isfile(man)):
            continue
        pkg = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read()).group(1)
        aar_syms = read_rtxt(r)
        readd_new_attrs(syms, aar_syms)
        missing += sum(1 for k in aar_syms if k not in syms)
        write_r(gen, pkg, syms, set(aar_syms), final=False)
    for pkg in app_pkgs.split(','):
        write_r(gen, pkg, syms, set(syms), final=True)
    if missing:
        print('fixres: %d library R symbols have no resource (API>29-only), emitted as 0' % missing)

if __name__ == '__main__':
    if sys.argv[1] == 'res':
        fix_res(sys.argv[2:])
    else:
        gen_r(sys.argv[2], sys.argv[3], sys.argv[4], sys.argv[5:])
