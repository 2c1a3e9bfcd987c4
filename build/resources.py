#!/usr/bin/env python3
"""Packages src/main/res and the manifest into target/resources.ap_ with Debian's aapt,
pinning each resource id to the value that the app's own R.java gives it."""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
res = os.path.join(base, 'src/main/res')
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
r_java = os.path.join(base, 'src/main/java/com/drarevio/activity/R.java')


def ids(path):
    """{(type, name): value} of a generated or given R.java, styleables left out."""
    found, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            found[(kind, m.group(1))] = int(m.group(2), 0)
    return found


def aapt(*args):
    subprocess.run(['aapt', 'package', '-f', '-M', manifest, '-I', framework] + list(args), check=True)


first = os.path.join(target, 'aapt-r')
os.makedirs(first, exist_ok=True)
aapt('-S', res, '-J', first, '-m')
generated = ids(os.path.join(first, 'com/drarevio/activity/R.java'))
wanted = ids(r_java)

overlay = os.path.join(target, 'aapt-ids/values')
os.makedirs(overlay, exist_ok=True)
pinned = sorted(k for k in generated if k in wanted)
with open(os.path.join(overlay, 'public.xml'), 'w') as f:
    f.write('<resources>\n')
    for kind, name in pinned:
        f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, wanted[(kind, name)]))
    f.write('</resources>\n')
with open(os.path.join(overlay, 'ids.xml'), 'w') as f:
    f.write('<resources>\n')
    for kind, name in pinned:
        if kind == 'id':
            f.write('  <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')

aapt('-S', res, '-S', os.path.dirname(overlay), '--auto-add-overlay', '-F', os.path.join(target, 'resources.ap_'))
print('resources.ap_: %d resources pinned to R.java' % len(pinned))
